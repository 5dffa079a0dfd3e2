/*
 * Stand-in for the platform's entity event: the entity and the business keys of its bills.
 */
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {

    private String entityNumber;

    private List<String> businesskeys;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }

    public void setBusinesskeys(List<String> businesskeys) {
        this.businesskeys = businesskeys;
    }
}

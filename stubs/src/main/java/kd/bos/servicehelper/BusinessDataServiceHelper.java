/*
 * Stand-in for the platform's business data service, over the in-memory EntityStore. Loads whole
 * objects, whatever fields are selected.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return EntityStore.load(entityName, filters);
    }
}

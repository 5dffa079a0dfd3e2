/*
 * Stand-in for the supply-chain library's e-commerce invoice status, as the platform reports it.
 */
package kd.scm.common.ecapi.entity;

public class EmalStatus {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Stand-in for the platform's bill-tracker row: a target row and the source row it was made from.
 */
package kd.bos.entity.botp.runtime;

public class BFRow {

    private final BFRowId id;

    private final BFRowId sId;

    public BFRow(BFRowId id, BFRowId sId) {
        this.id = id;
        this.sId = sId;
    }

    public BFRowId getId() {
        return id;
    }

    public BFRowId getSId() {
        return sId;
    }
}

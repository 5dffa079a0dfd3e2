/*
 * Stand-in for the platform's operation service, over the in-memory EntityStore. Runs the status
 * steps of a bill (submit A to B, audit B to C, unsubmit B to A, unaudit C to B); any other
 * operation changes no status. It keeps a journal of what it ran.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.EntityStore;

public class OperationServiceHelper {

    private static final Map<String, String[]> STATUS_STEPS = new HashMap<>();

    private static final List<JournalEntry> JOURNAL = Collections.synchronizedList(new ArrayList<>());

    static {
        STATUS_STEPS.put("submit", new String[] {"A", "B"});
        STATUS_STEPS.put("audit", new String[] {"B", "C"});
        STATUS_STEPS.put("unsubmit", new String[] {"B", "A"});
        STATUS_STEPS.put("unaudit", new String[] {"C", "B"});
    }

    public static OperationResult executeOperate(String operateKey, String entityNumber, Object[] pkIds,
        OperateOption option) {
        OperationResult result = new OperationResult();
        String[] step = STATUS_STEPS.get(operateKey);
        for (Object pkId : pkIds) {
            DynamicObject bill = EntityStore.get(entityNumber, pkId);
            if (bill == null) {
                result.getAllErrorOrValidateInfo().add(String.format("%s %s: bill not found.", operateKey, pkId));
            } else if (step != null && !step[0].equals(bill.getString("billstatus"))) {
                result.getAllErrorOrValidateInfo().add(String.format("%s %s: status %s does not allow it.",
                    operateKey, pkId, bill.getString("billstatus")));
            } else {
                if (step != null) {
                    bill.set("billstatus", step[1]);
                    EntityStore.save(bill);
                }
                result.getSuccessPkIds().add(pkId);
            }
        }
        JOURNAL.add(new JournalEntry(operateKey, entityNumber, result.getSuccessPkIds()));
        return result;
    }

    /**
     * The operations run so far, oldest first.
     */
    public static List<JournalEntry> getJournal() {
        return JOURNAL;
    }

    /**
     * One operation run: its key, entity and success pk ids.
     */
    public static class JournalEntry {

        public final String operateKey;

        public final String entityNumber;

        public final List<Object> successPkIds;

        JournalEntry(String operateKey, String entityNumber, List<Object> successPkIds) {
            this.operateKey = operateKey;
            this.entityNumber = entityNumber;
            this.successPkIds = new ArrayList<>(successPkIds);
        }
    }
}

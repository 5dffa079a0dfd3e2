/*
 * Runs as a scheduled job that selects purchase orders and runs the urge operation on them in one
 * batch. execute builds a filter on creation time, bill status, and header and row logistics
 * status, then queries flattened order rows. getUrgePurOrder picks ids from those rows, and the
 * urge operation runs with permission checks on and strict mode off. A failure is logged instead
 * of thrown.
 */
package kd.scm.pur.common.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.ExceptionUtil;

/**
 * 订单自动催单任务
 */
public class PurOrderAutoUrgeTask extends AbstractTask {

    private static Log log = LogFactory.getLog(PurOrderAutoUrgeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("@@@@@kd.scm.pur.common.task.PurOrderAutoUrgeTask start execute");
        // The window is orders created between 180 and 3 days ago, both bounds exclusive.
        Date threeDaysAgo = DateUtil.addDays(TimeServiceHelper.now(), -3); // 筛选的单据创建时间早于当前时间的3天前
        Date halfYearAgo = DateUtil.addDays(TimeServiceHelper.now(), -180); // 筛选的单据创建时间晚于当前时间的180天前
        QFilter qFilter = new QFilter("createtime", "<", threeDaysAgo);
        qFilter.and("createtime", ">", halfYearAgo);
        // 单据状态，已审核或已变更
        qFilter.and(
            new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()).or(
                new QFilter("billstatus", "=", BillStatusEnum.CHANGED.getVal())));
        // Row and header logistics status must each be blank, confirmed or partly out of stock.
        // The row check tests an empty string, while the header check tests a single space.
        qFilter.and(new QFilter("materialentry.rowlogstatus", "=", "")
            .or(new QFilter("materialentry.rowlogstatus", "=", LogisticsStatusEnum.CONFIRM))
            .or(new QFilter("materialentry.rowlogstatus", "=", LogisticsStatusEnum.PARTOUTSTOCK)));
        qFilter.and(new QFilter("logstatus", "=", " ")
            .or(new QFilter("logstatus", "=", LogisticsStatusEnum.CONFIRM))
            .or(new QFilter("logstatus", "=", LogisticsStatusEnum.PARTOUTSTOCK)));
        // Selecting an entry field makes the query return one row per matching material entry. An
        // order with several entries therefore appears several times, and its id may be collected
        // more than once.
        String selectProperties = "id,billno,supplier,materialentry.executeschedule executeschedule";
        DynamicObjectCollection pur_orders =
            QueryServiceHelper.query("pur_order", selectProperties, new QFilter[] {qFilter});
        List<Long> urgePurOrder = getUrgePurOrder(pur_orders);
        // The logged length counts query rows, not the orders chosen for urging.
        log.info("@@@@@kd.scm.pur.common.task.PurOrderAutoUrgeTask,pur_order_length:"
            + SerializationUtils.toJsonString(pur_orders.size()));
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));// 是否校验单据权限
        option.setVariableValue("isStrict", String.valueOf(false));// 是否是严校验模式
        // Every collected id goes to the pur_order urge operation. A failed result is only logged,
        // so the job still ends normally.
        OperationResult operationResult = OperationServiceHelper.executeOperate("urge", "pur_order",
            urgePurOrder.toArray(), option);
        if (!operationResult.isSuccess()) {
            log.info("@@@@@kd.scm.pur.common.task.PurOrderAutoUrgeTask failed,"
                + ExceptionUtil.getErrorInfoDetails(operationResult.getAllErrorOrValidateInfo()));
        }
    }

    /**
     * 获取需要催单的订单id
     * 
     * @param pur_orders 采购订单
     * @return 需要催单的订单id
     */
    private List<Long> getUrgePurOrder(final DynamicObjectCollection pur_orders) {
        // A row is kept only when its entry's execute schedule is 0 and it has a supplier. For
        // example, schedule 0 with supplier 1001 adds the order id, while schedule 40 skips the
        // row whatever the supplier.
        ArrayList<Long> urgePurOrder = new ArrayList<>(pur_orders.size());
        for (DynamicObject pur_order : pur_orders) {
            boolean save = true;
            // 执行进度不为0的行不催单
            if (pur_order.getLong("executeschedule") != 0) {
                save = false;
            }
            // 有供应商才可催单
            if (save && pur_order.getLong("supplier") != 0) {
                urgePurOrder.add(pur_order.getLong("id"));
            }
        }
        return urgePurOrder;
    }
}

/*
 * Stand-in for the platform's query service, over the in-memory EntityStore.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return EntityStore.query(entityName, selectFields, filters);
    }

    /**
     * The same rows as query, as a data set sorted by the orderBy field.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
        String orderBy) {
        List<DynamicObject> rows = new ArrayList<>(query(entityName, selectFields, filters));
        if (orderBy != null) {
            // Rows are sorted ascending on one plain field name, and a null value throws. The
            // platform reads orderBy as a sort clause, so text such as "billno desc" fails here.
            rows.sort((left, right) -> ((Comparable) left.get(orderBy)).compareTo(right.get(orderBy)));
        }
        List<Row> dataRows = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Map<String, Object> values = new LinkedHashMap<>();
            row.getPropertyNames().forEach(name -> values.put(name, row.get(name)));
            dataRows.add(new Row(values));
        }
        return new DataSet(dataRows);
    }
}

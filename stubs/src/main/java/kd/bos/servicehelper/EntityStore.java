/*
 * Stand-in for the platform's data store: the bills and base data of every entity, kept in memory
 * by entity and id. Objects go in and come out as copies. A flat query row is one per header, or
 * one per entry row when a field names an entry ("materialentry.qty"); a field may carry an alias
 * ("materialentry.id entryid"), a reference is reduced to its id, and a bare name the header lacks
 * is read from the entry row.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class EntityStore {

    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new LinkedHashMap<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(100000001L);

    /**
     * Stores a copy of the object; the object and its entry rows that have no id get the next id.
     */
    public static synchronized void save(DynamicObject object) {
        assignIds(object);
        ENTITIES.computeIfAbsent(object.getEntityName(), name -> new LinkedHashMap<>())
            .put(String.valueOf(object.getPkValue()), object.copy());
    }

    private static void assignIds(DynamicObject object) {
        if (object.getPkValue() == null) {
            object.set("id", NEXT_ID.getAndIncrement());
        }
        for (String name : object.getPropertyNames()) {
            if (object.get(name) instanceof DynamicObjectCollection) {
                object.getDynamicObjectCollection(name).forEach(EntityStore::assignIds);
            }
        }
    }

    /**
     * A copy of the stored object, or null.
     */
    public static synchronized DynamicObject get(String entity, Object id) {
        DynamicObject object = ENTITIES.getOrDefault(entity, Collections.emptyMap()).get(String.valueOf(id));
        return object == null ? null : object.copy();
    }

    /**
     * Copies of the stored objects with a flat row that passes the filters.
     */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (DynamicObject row : query(entity, "id", filters)) {
            objects.computeIfAbsent(row.getPkValue(), id -> get(entity, id));
        }
        return objects.values().toArray(new DynamicObject[0]);
    }

    /**
     * The flat rows of the stored objects that pass the filters.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            paths.add(parts[0]);
            aliases.add(parts[parts.length - 1]);
        }
        List<String> names = new ArrayList<>(paths);
        if (filters != null) {
            for (QFilter filter : filters) {
                names.addAll(filter.getProperties());
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject header : ENTITIES.getOrDefault(entity, Collections.emptyMap()).values()) {
            String entry = names.stream().map(name -> name.split("\\.")[0])
                .filter(name -> header.get(name) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null)
                : header.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                boolean pass = true;
                for (int i = 0; filters != null && i < filters.length && pass; i++) {
                    pass = filters[i].test(name -> value(header, entry, entryRow, name));
                }
                if (pass) {
                    DynamicObject row = new DynamicObject(entity);
                    for (int i = 0; i < paths.size(); i++) {
                        row.set(aliases.get(i), value(header, entry, entryRow, paths.get(i)));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static Object value(DynamicObject header, String entry, DynamicObject entryRow, String name) {
        Object value;
        if (entry != null && name.startsWith(entry + ".")) {
            value = entryRow.get(name.substring(entry.length() + 1));
        } else if (entryRow != null && !header.containsProperty(name.split("\\.")[0])) {
            value = entryRow.get(name);
        } else {
            value = header.get(name);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}

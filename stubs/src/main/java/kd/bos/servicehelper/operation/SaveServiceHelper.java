/*
 * Stand-in for the platform's save service, over the in-memory EntityStore. An object or entry row
 * without id gets the next id.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.EntityStore;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            EntityStore.save(object);
        }
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}

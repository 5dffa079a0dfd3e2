package kd.scm.pur.common;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Builds the data objects that the tests save or hand in.
 */
public final class TestObjects {

    private TestObjects() {
    }

    public static DynamicObject object(String entity, Object... fieldsAndValues) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            object.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return object;
    }
}

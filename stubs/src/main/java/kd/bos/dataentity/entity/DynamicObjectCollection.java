/*
 * Stand-in for the platform's DynamicObjectCollection: the rows of an entry, or flat query rows.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}

/*
 * Stand-in for the platform's form data model, which the form hands in.
 */
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String name);
}

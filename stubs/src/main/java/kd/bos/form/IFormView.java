/*
 * Stand-in for the platform's form view, which the form hands in.
 */
package kd.bos.form;

public interface IFormView {

    void showTipNotification(String message);
}

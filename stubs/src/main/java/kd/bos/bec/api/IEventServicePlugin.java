/*
 * Stand-in for the platform event center's service plug-in.
 */
package kd.bos.bec.api;

import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Map<String, String> buildBillUrl(KDBizEvent evt);
}

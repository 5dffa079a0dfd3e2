/*
 * Stand-in for the platform's business event, as the event center hands it to a plug-in.
 */
package kd.bos.bec.model;

public class KDBizEvent {
}

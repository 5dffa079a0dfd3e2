/*
 * Stand-in for the platform's application cache; the library calls none of its members.
 */
package kd.bos.entity.cache;

public interface IAppCache {
}

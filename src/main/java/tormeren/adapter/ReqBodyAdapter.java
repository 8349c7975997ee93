/*
 * Converts a value of type T into a RequestBody; may throw.
 */
package tormeren.adapter;

import tormeren.RequestBody;

public interface ReqBodyAdapter<T> {

    RequestBody parse(T data) throws Exception;

}

/*
 * Converts a received ResponseBody into a value of type T; may throw.
 */
package tormeren.adapter;

import tormeren.ResponseBody;

public interface RespBodyAdapter<T> {

    T parse(ResponseBody responseBody) throws Exception;

}

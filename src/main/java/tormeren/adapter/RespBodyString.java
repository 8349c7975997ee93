/*
 * Reads the body as a String and closes it even when reading throws.
 */
package tormeren.adapter;

import tormeren.ResponseBody;

public class RespBodyString implements RespBodyAdapter<String> {

    @Override
    public String parse(ResponseBody body) throws Exception {
        try {
            return body.string();
        } finally {
            body.close();
        }
    }

}

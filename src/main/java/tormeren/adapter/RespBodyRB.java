/*
 * Buffers the whole body into a BytesResponseBody built from the original and its bytes, always
 * closing the original.
 */
package tormeren.adapter;

import tormeren.BytesResponseBody;
import tormeren.ResponseBody;

public class RespBodyRB implements RespBodyAdapter<ResponseBody>{

    @Override
    public ResponseBody parse(ResponseBody body) throws Exception {
        try {
            byte[] bs = body.bytes();
            return new BytesResponseBody(body, bs);

        } finally {
            body.close();
        }
    }
    
}

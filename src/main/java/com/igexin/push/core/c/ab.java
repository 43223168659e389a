/*
 * A d_2 task whose a() encrypts the bytes of f.w with EncryptUtils and passes them to access$5000
 * under key 19.
 */
package com.igexin.push.core.c;

import com.igexin.push.util.EncryptUtils;

class ab extends com.igexin.push.b.d_2 {

    final h a;


    ab(h pushCore) {
        this.a = pushCore;
    }

    @Override
    public void a() {
        h.access$5000(h.a(), d, 19,
                EncryptUtils.getBytesEncrypted(com.igexin.push.core.f.w.getBytes()));
    }
}

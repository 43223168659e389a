/*
 * A d_2 task whose a() passes the encrypted bytes of f.q_2's string form under key 1, then f.r
 * converted by access$5100 under key 20, and then calls util f.a().
 */
package com.igexin.push.core.c;

import com.igexin.push.util.EncryptUtils;

class ac extends com.igexin.push.b.d_2 {

    final h a;


    ac(h pushCore) {
        this.a = pushCore;
    }

    @Override
    public void a() {
        h.access$5000(h.a(), d, 1,
                EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.f.q_2).getBytes()));
        h.access$5000(h.a(), d, 20,
                h.access$5100(this.a, com.igexin.push.core.f.r));
        com.igexin.push.util.f.a();
    }
}

/*
 * A d_2 task whose a() passes f.y, then f.q_2 and f.r (each converted by access$5100), to h's
 * access methods under keys 2, 1 and 20, and then calls f() on the stored h.
 */
package com.igexin.push.core.c;

class aa extends com.igexin.push.b.d_2 {

    final h a;


    aa(h pushCore) {
        this.a = pushCore;
    }

    @Override
    public void a() {
        h instance = h.a();

        h.access$4900(instance, d, 2, com.igexin.push.core.f.y);

        h.access$5000(instance, d, 1, h.access$5100(this.a, String
                .valueOf(com.igexin.push.core.f.q_2)));

        h.access$5000(instance, d, 20, h.access$5100(this.a, com.igexin.push.core.f
                .r));

        this.a.f();
    }
}

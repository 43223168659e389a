/*
 * A d_2 task that converts its stored string through access$5100 with the stored h and passes it
 * to access$5000 under key 23.
 */
package com.igexin.push.core.c;

class s extends com.igexin.push.b.d_2 {

    final h b;
    final String a;


    s(h pushCore, String content) {
        this.b = pushCore;
        this.a = content;
    }

    @Override
    public void a() {
        h.access$5000(h.a(), d, 23, h.access$5100(this.b,
                this.a));
    }
}

/*
 * A d_2 task that converts its stored string through access$5100 and passes it to access$5000
 * under key 50 when the flag is true, or 49 when it is false.
 */
package com.igexin.push.core.c;

class z extends com.igexin.push.b.d_2 {

    final h c;
    final boolean a;
    final String b;


    z(h pushCore, boolean enabled, String content) {
        this.c = pushCore;
        this.a = enabled;
        this.b = content;
    }

    @Override
    public void a() {
        h.access$5000(h.a(), d, this.a ? 50 : 49, h.access$5100
                (this.c, this.b));
    }
}

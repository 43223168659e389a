package com.igexin.push.core.c;

class r extends com.igexin.push.b.d_2 {

    final h b;
    final String a;


    r(h pushCore, String content) {
        this.b = pushCore;
        this.a = content;
    }

    @Override
    public void a() {
        h.access$5000(h.a(), d, 30, h.access$5100(this.b,
                this.a));
    }
}

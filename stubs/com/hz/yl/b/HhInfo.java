// Stand-in for the Luomi ad SDK's HhInfo: the material of one native ad, its image URL and its text.
package com.hz.yl.b;

public class HhInfo {
    public String imgurl;
    public String wenzi;
}

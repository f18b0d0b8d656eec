/*
 * Stand-in for DecoView's DecoDrawEffect (obfuscated as d); only its effect-type enum (a_2 = EffectType) is used.
 */
package com.hookedonplay.decoviewlib.a;

public class d {

    public enum a_2 { EFFECT_SPIRAL_OUT_FILL, EFFECT_SPIRAL_OUT, EFFECT_SPIRAL_IN, EFFECT_EXPLODE, EFFECT_SPIRAL_EXPLODE }
}

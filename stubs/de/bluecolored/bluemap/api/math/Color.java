// Stand-in for BlueMap's API: a colour, 0xRRGGBB with its opacity. Plain data.
package de.bluecolored.bluemap.api.math;

public record Color(int rgb, float alpha) {}

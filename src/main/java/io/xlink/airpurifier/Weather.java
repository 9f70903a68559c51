package io.xlink.airpurifier;

/**
 * Element type of C9ControlFragment's jsonStr list, which nothing fills; the fragment keeps the
 * weather it reads in its own fields.
 */
public class Weather {
}

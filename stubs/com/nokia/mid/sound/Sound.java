package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound API, which no registry serves. The game holds a field of
 * this type and calls none of its members.
 */
public class Sound {
}

package com.a.b.a;

// Stand-in for the note service's system exception.
public class d extends Exception {
}

/*
 * Declares an empty RestoreState class with no fields or methods.
 */
package com.galvivo.katesh;

public class RestoreState {}

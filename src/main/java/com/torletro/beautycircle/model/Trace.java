/*
 * Declares an empty Model subtype with no fields of its own.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class Trace extends Model {}

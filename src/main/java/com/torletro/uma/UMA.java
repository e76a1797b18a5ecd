package com.torletro.uma;

public class UMA {
}

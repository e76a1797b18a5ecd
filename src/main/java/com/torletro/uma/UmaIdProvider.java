package com.torletro.uma;

public class UmaIdProvider {
}

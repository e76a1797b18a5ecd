package com.torletro.clgpuimage;

public class FilterGroup {
}

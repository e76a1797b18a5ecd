package com.torletro.clgpuimage;

public interface IAdvanceEffect {
}

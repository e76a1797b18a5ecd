package com.torletro.clgpuimage;

public interface IBeautyFilter2 {
}

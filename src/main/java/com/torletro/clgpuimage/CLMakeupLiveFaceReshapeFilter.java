package com.torletro.clgpuimage;

public class CLMakeupLiveFaceReshapeFilter {
}

package com.example.smartlinklib;

/**
 * Stand-in for the SmartLink library's found-module record: the type alone.
 */
public class ModuleInfo {
}

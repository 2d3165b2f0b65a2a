package com.lanrenor.sport.model;

/** Scan state for the BLE bus; the manager keeps one. */
public class ScanEvent {
}

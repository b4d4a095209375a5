package com.draritix.net.link.bt;

import java.util.UUID;

/**
 * The RFCOMM service UUIDs that BluetoothServerService listens on, secure and insecure.
 */
public class BluetoothConstants {
	public static final UUID MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	public static final UUID MY_UUID_INSECURE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
}

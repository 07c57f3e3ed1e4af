/*
 * Declares an empty final class with no fields or methods.
 */
package com.talravio.android.dictionary.storage;

public final /* synthetic */ class StorageManager$$ExternalSyntheticApiModelOutline0 {
}

package app.common.storage;

/**
 * Marker for SDK parts that keep data under the SDK's storage paths (see app.storage.StoragePaths).
 * CameraController is the only implementor; nothing in the tree asks for a member.
 */
public interface StorageAware {
}

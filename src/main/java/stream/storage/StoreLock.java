package stream.storage;

// CHECKSTYLE:OFF
public class StoreLock {
}

package dalberel;

/** ImageBank under another name: the same ids, images and methods. */
public final class Assets extends ImageBank {
}

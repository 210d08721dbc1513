package unnamed;

/**
 * Empty placeholder class
 */
final class Placeholder2 {
}

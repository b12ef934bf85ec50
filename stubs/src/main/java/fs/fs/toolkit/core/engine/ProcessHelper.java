// Plain stand-in for the ad/stats toolkit's process handle (stats toolkit): an opaque value that is only passed along.
package fs.fs.toolkit.core.engine;

public class ProcessHelper {
}

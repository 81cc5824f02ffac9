// Stand-in of the host platform, written from the project's callers.
package kd.bos.algo;

public enum JoinType {
    LEFT
}

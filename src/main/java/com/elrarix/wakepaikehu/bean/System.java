package com.elrarix.wakepaikehu.bean;

// System notice of the message list (fully qualified where used: it hides java.lang.System in this package).
public class System {
}

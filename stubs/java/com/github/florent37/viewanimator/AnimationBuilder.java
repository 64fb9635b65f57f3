// Stand-in for com.github.florent37:viewanimator's AnimationBuilder (not served here): the code only declares a
// field of this type, so it is empty.
package com.github.florent37.viewanimator;

public class AnimationBuilder {
}

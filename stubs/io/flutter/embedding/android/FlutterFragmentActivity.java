// Stand-in for Flutter's embedding FlutterFragmentActivity (not served here): a plain FragmentActivity.
package io.flutter.embedding.android;

/**
 * Empty: none of the Flutter engine set-up of Flutter's FlutterFragmentActivity runs.
 */
public class FlutterFragmentActivity extends androidx.fragment.app.FragmentActivity {
}

/* Stand-in of the RTC SDK's native libraries (libc++_shared.so and libbytenn.so): built from this
   file with gcc so that the plugin's System.loadLibrary calls find them here. */
int rtc_native_stand_in = 1;

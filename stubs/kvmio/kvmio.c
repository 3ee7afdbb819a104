/*
 * Stand-in for the native keyboard/cursor I/O library avctKVMIO (libavctKVMIO.so), the library
 * behind com.valtarex.kvm.nativekeyboard.NativeKVM. Written over X11 for Linux: it finds the
 * registered component's window through JAWT and, on its own X connection,
 *  - delivers the key presses and releases of that window (X keycodes, with the keysym as second
 *    argument) to the registered NativeKeyEventListener while message processing is on,
 *  - grabs the keyboard for the window while pass-through and message processing are both on,
 *  - warps the pointer (single-cursor mode),
 *  - reports the Caps, Num and Scroll Lock indicators (toggling Scroll Lock's where X does not),
 *    the keycode set in use and a version.
 */
#include <jni.h>
#include <jawt.h>
#include <jawt_md.h>
#include <X11/Xlib.h>
#include <X11/XKBlib.h>
#include <X11/keysym.h>
#include <pthread.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>

#define KVMIO_VERSION "1.0.0 (X11 stand-in)"
#define KEY_MASK (KeyPressMask | KeyReleaseMask | SubstructureNotifyMask)

typedef struct Reg
{
   jobject comp;            /* heavyweight component (global ref) */
   jobject listener;        /* NativeKeyEventListener (global ref), or NULL */
   jmethodID pressed, released;
   Window top;              /* top-level window holding the component, 0 until known */
   int process, passthrough, grabbed;
   struct Reg *next;
} Reg;

static JavaVM *jvm;
static Display *dpy;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Reg *regs;
static XErrorHandler prevHandler;
static int scrollLockDown;

/* Errors on this library's connection (e.g. a window gone meanwhile) are ignored. */
static int onError(Display *d, XErrorEvent *e)
{
   if (d == dpy)
      return 0;
   return prevHandler ? prevHandler(d, e) : 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
   jvm = vm;
   return JNI_VERSION_1_6;
}

/* The native window of a heavyweight component, 0 when it has none yet. */
static Window windowOf(JNIEnv *env, jobject comp)
{
   JAWT awt;
   JAWT_DrawingSurface *ds;
   Window w = 0;

   if (comp == NULL)
      return 0;
   awt.version = JAWT_VERSION_1_4;
   if (!JAWT_GetAWT(env, &awt))
      return 0;
   ds = awt.GetDrawingSurface(env, comp);
   if (ds == NULL)
      return 0;
   if (!(ds->Lock(ds) & JAWT_LOCK_ERROR))
   {
      JAWT_DrawingSurfaceInfo *dsi = ds->GetDrawingSurfaceInfo(ds);
      if (dsi != NULL)
      {
         w = ((JAWT_X11DrawingSurfaceInfo *) dsi->platformInfo)->drawable;
         ds->FreeDrawingSurfaceInfo(dsi);
      }
      ds->Unlock(ds);
   }
   awt.FreeDrawingSurface(ds);
   if ((*env)->ExceptionCheck(env))
      (*env)->ExceptionClear(env);
   return w;
}

/* The child of the root window that holds w (call with the lock held). */
static Window topOf(Window w)
{
   Window root, parent, *children;
   unsigned int n;

   while (w != 0 && XQueryTree(dpy, w, &root, &parent, &children, &n))
   {
      if (children)
         XFree(children);
      if (parent == root)
         return w;
      w = parent;
   }
   return 0;
}

/* Selects the key events on w and every window below it (call with the lock held). */
static void selectTree(Window w)
{
   Window root, parent, *children;
   unsigned int i, n;

   XSelectInput(dpy, w, KEY_MASK);
   if (XQueryTree(dpy, w, &root, &parent, &children, &n))
   {
      for (i = 0; i < n; i++)
         selectTree(children[i]);
      if (children)
         XFree(children);
   }
}

static Reg *findReg(JNIEnv *env, jobject comp, Window top)
{
   Reg *r;

   for (r = regs; r != NULL; r = r->next)
      if ((*env)->IsSameObject(env, r->comp, comp))
         return r;
   for (r = regs; r != NULL; r = r->next)
      if (top != 0 && r->top == top)
         return r;
   return NULL;
}

/* The registration whose top-level window holds w (call with the lock held). */
static Reg *regOfWindow(Window w)
{
   Window top = topOf(w);
   Reg *r;

   for (r = regs; r != NULL; r = r->next)
      if (r->top != 0 && r->top == top)
         return r;
   return NULL;
}

/* Grabs the keyboard while pass-through and processing are on, else lets it go. */
static void updateGrab(Reg *r)
{
   int want = r->process && r->passthrough && r->top != 0;

   if (want && !r->grabbed)
      r->grabbed = XGrabKeyboard(dpy, r->top, False, GrabModeAsync, GrabModeAsync,
                                 CurrentTime) == GrabSuccess;
   else if (!want && r->grabbed)
   {
      XUngrabKeyboard(dpy, CurrentTime);
      r->grabbed = 0;
   }
   XFlush(dpy);
}

/* X leaves the Scroll Lock indicator alone when no modifier drives it (the usual keymap): then
 * the Scroll Lock key toggles it here, as a keyboard does (call with the lock held). */
static void toggleScrollLock(void)
{
   Atom name = XInternAtom(dpy, "Scroll Lock", False);
   XkbIndicatorMapRec map;
   Bool on;

   if (XkbGetNamedIndicator(dpy, name, NULL, &on, &map, NULL)
       && map.mods.mask == 0 && map.groups == 0 && map.ctrls == 0)
      XkbSetNamedIndicator(dpy, name, True, !on, False, NULL);
}

static void *eventLoop(void *arg)
{
   JNIEnv *env;
   struct pollfd pfd;

   (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
   pfd.fd = ConnectionNumber(dpy);
   pfd.events = POLLIN;
   for (;;)
   {
      XEvent ev;
      jobject listener = NULL;
      jmethodID mid = NULL;
      int keysym = 0;

      pthread_mutex_lock(&lock);
      if (!XPending(dpy))
      {
         pthread_mutex_unlock(&lock);
         /* short, as other threads' calls may queue events without waking the poll */
         poll(&pfd, 1, 20);
         continue;
      }
      XNextEvent(dpy, &ev);
      if (ev.type == CreateNotify)
      {
         selectTree(ev.xcreatewindow.window);
      }
      else if (ev.type == KeyPress || ev.type == KeyRelease)
      {
         Reg *r = regOfWindow(ev.xkey.window);
         if (r != NULL && r->process && r->listener != NULL)
         {
            listener = r->listener;
            mid = ev.type == KeyPress ? r->pressed : r->released;
            keysym = (int) XkbKeycodeToKeysym(dpy, ev.xkey.keycode, 0, 0);
            if (keysym == XK_Scroll_Lock)
            {
               /* once per press, not for the repeats of a key held down */
               if (ev.type == KeyPress && !scrollLockDown)
                  toggleScrollLock();
               scrollLockDown = ev.type == KeyPress;
            }
         }
      }
      pthread_mutex_unlock(&lock);

      if (listener != NULL)
      {
         (*env)->CallVoidMethod(env, listener, mid, (jint) ev.xkey.keycode, (jint) keysym);
         if ((*env)->ExceptionCheck(env))
         {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
         }
      }
   }
   return NULL;
}

/* Opens the library's X connection and starts its event thread on first use. */
static int ensureDisplay(void)
{
   pthread_t thread;
   Bool detectable;

   if (dpy != NULL)
      return 1;
   dpy = XOpenDisplay(NULL);
   if (dpy == NULL)
      return 0;
   prevHandler = XSetErrorHandler(onError);
   XkbSetDetectableAutoRepeat(dpy, True, &detectable);
   pthread_create(&thread, NULL, eventLoop, NULL);
   pthread_detach(thread);
   return 1;
}

/* Finds or makes the registration of comp and brings its top-level window up to date; returns
 * with the lock held unless it returns NULL. */
static Reg *lookup(JNIEnv *env, jobject comp)
{
   Window w = windowOf(env, comp);
   Reg *r;

   pthread_mutex_lock(&lock);
   if (!ensureDisplay())
   {
      pthread_mutex_unlock(&lock);
      return NULL;
   }
   w = topOf(w);
   r = findReg(env, comp, w);
   if (r == NULL)
   {
      r = calloc(1, sizeof(Reg));
      r->comp = (*env)->NewGlobalRef(env, comp);
      r->next = regs;
      regs = r;
   }
   if (w != 0 && w != r->top)
   {
      if (r->grabbed)
      {
         XUngrabKeyboard(dpy, CurrentTime);
         r->grabbed = 0;
      }
      r->top = w;
   }
   return r;
}

JNIEXPORT void JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_nativeRegister(
   JNIEnv *env, jclass cls, jobject comp, jobject listener, jstring name)
{
   Reg *r = lookup(env, comp);

   if (r == NULL)
      return;
   if (r->listener != NULL)
      (*env)->DeleteGlobalRef(env, r->listener);
   r->listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
   if (listener != NULL)
   {
      jclass lc = (*env)->GetObjectClass(env, listener);
      r->pressed = (*env)->GetMethodID(env, lc, "keyPressed", "(II)V");
      r->released = (*env)->GetMethodID(env, lc, "keyReleased", "(II)V");
   }
   if (r->top != 0)
      selectTree(r->top);
   XFlush(dpy);
   pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_nativeSetProcessWinMessages(
   JNIEnv *env, jclass cls, jobject comp, jboolean enabled)
{
   Reg *r = lookup(env, comp);

   if (r == NULL)
      return;
   r->process = enabled;
   if (enabled && r->top != 0)
      selectTree(r->top);
   updateGrab(r);
   pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_nativeSetPassthroughEnabled(
   JNIEnv *env, jclass cls, jobject comp, jboolean enabled)
{
   Reg *r = lookup(env, comp);

   if (r == NULL)
      return;
   r->passthrough = enabled;
   updateGrab(r);
   pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_nativeSetCursorLocation(
   JNIEnv *env, jclass cls, jobject comp, jint x, jint y)
{
   Window w = windowOf(env, comp);
   Window root;
   int wx, wy;
   unsigned int bw, depth, ww, wh;

   pthread_mutex_lock(&lock);
   if (ensureDisplay())
   {
      if (w == 0 || !XGetGeometry(dpy, w, &root, &wx, &wy, &ww, &wh, &bw, &depth))
         root = DefaultRootWindow(dpy);
      XWarpPointer(dpy, None, root, 0, 0, 0, 0, x, y);
      XFlush(dpy);
   }
   pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_nativeGetLEDKeyState(
   JNIEnv *env, jclass cls, jint usbKey)
{
   const char *name = usbKey == 57 ? "Caps Lock" : usbKey == 83 ? "Num Lock"
                    : usbKey == 71 ? "Scroll Lock" : NULL;
   Bool on = False;
   int result = -1;

   if (name == NULL)
      return -1;
   pthread_mutex_lock(&lock);
   if (ensureDisplay()
       && XkbGetNamedIndicator(dpy, XInternAtom(dpy, name, False), NULL, &on, NULL, NULL))
      result = on ? 1 : 0;
   pthread_mutex_unlock(&lock);
   return result;
}

JNIEXPORT jboolean JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_isKeyboardAccessible(
   JNIEnv *env, jclass cls)
{
   return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_getKVMIOVersion(
   JNIEnv *env, jclass cls)
{
   return (*env)->NewStringUTF(env, KVMIO_VERSION);
}

/* 1 (NativeKVM.DRIVER_KBD) when the server uses the xfree86 keycodes, else 0 (evdev). */
JNIEXPORT jint JNICALL Java_com_valtarex_kvm_nativekeyboard_NativeKVM_determineDriver(
   JNIEnv *env, jclass cls)
{
   int driver = 0;

   pthread_mutex_lock(&lock);
   if (ensureDisplay())
   {
      XkbDescPtr desc = XkbAllocKeyboard();
      if (desc != NULL)
      {
         if (XkbGetNames(dpy, XkbKeycodesNameMask, desc) == Success && desc->names->keycodes)
         {
            char *kc = XGetAtomName(dpy, desc->names->keycodes);
            if (kc != NULL)
            {
               driver = strstr(kc, "xfree86") != NULL;
               XFree(kc);
            }
         }
         XkbFreeKeyboard(desc, 0, True);
      }
   }
   pthread_mutex_unlock(&lock);
   return driver;
}

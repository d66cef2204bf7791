// Stand-in for the Robust hot-fix runtime, written from the SDK's calls.
//
// Every guarded SDK method starts with
//     PatchProxy.proxy(args, current, changeQuickRedirect, isStatic, methodNumber, paramTypes, returnType)
// (or isSupport + accessDispatch/accessDispatchVoid with the same arguments) and skips its body
// when the call is supported. With no patch (changeQuickRedirect null) nothing is supported, so
// every original body runs.
//
// Convention between the instrumented code and a patch's redirect:
// - method key: isStatic + ":" + methodNumber, e.g. "true:1643" for a static method numbered
//   1643, "false:2333" for an instance method numbered 2333 (the numbers as the SDK's code
//   passes them);
// - args handed to the redirect: args[0] is the instance the method runs on (null for a static
//   method), followed by the method's own arguments in order (primitives boxed the way the
//   caller boxed them: a boolean comes as a Byte 0/1, an int as an Integer);
// - the redirect's accessDispatch return value is the method's result (ignored for void).
// paramTypes and returnType are passed on by the callers but not needed for routing.
package com.meituan.robust;

public class PatchProxy {

    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect,
                                         boolean isStatic, int methodNumber, Class<?>[] paramTypes, Class<?> returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (isSupport(args, current, redirect, isStatic, methodNumber, paramTypes, returnType)) {
            result.isSupported = true;
            result.result = accessDispatch(args, current, redirect, isStatic, methodNumber, paramTypes, returnType);
        }
        return result;
    }

    public static boolean isSupport(Object[] args, Object current, ChangeQuickRedirect redirect,
                                    boolean isStatic, int methodNumber, Class<?>[] paramTypes, Class<?> returnType) {
        return redirect != null && redirect.isSupport(methodKey(isStatic, methodNumber), withCurrent(args, current));
    }

    public static Object accessDispatch(Object[] args, Object current, ChangeQuickRedirect redirect,
                                        boolean isStatic, int methodNumber, Class<?>[] paramTypes, Class<?> returnType) {
        return redirect.accessDispatch(methodKey(isStatic, methodNumber), withCurrent(args, current));
    }

    public static void accessDispatchVoid(Object[] args, Object current, ChangeQuickRedirect redirect,
                                          boolean isStatic, int methodNumber, Class<?>[] paramTypes, Class<?> returnType) {
        accessDispatch(args, current, redirect, isStatic, methodNumber, paramTypes, returnType);
    }

    private static String methodKey(boolean isStatic, int methodNumber) {
        return isStatic + ":" + methodNumber;
    }

    private static Object[] withCurrent(Object[] args, Object current) {
        Object[] all = new Object[args.length + 1];
        all[0] = current;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }
}

// Stand-in for xUtils3's view injection: @ContentView layouts, @ViewInject fields and @Event click methods
// for activities, fragments and view holders.
package org.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {

    public void inject(Activity activity) {
        ContentView content = findContentView(activity.getClass());
        if (content != null) {
            activity.setContentView(content.value());
        }
        injectObject(activity, activity.getWindow().getDecorView());
    }

    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView content = findContentView(fragment.getClass());
        View view = content == null ? null : inflater.inflate(content.value(), container, false);
        if (view != null) {
            injectObject(fragment, view);
        }
        return view;
    }

    private static ContentView findContentView(Class<?> cls) {
        for (Class<?> c = cls; c != null && !isFramework(c); c = c.getSuperclass()) {
            ContentView content = c.getAnnotation(ContentView.class);
            if (content != null) {
                return content;
            }
        }
        return null;
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static void injectObject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    throw new IllegalStateException("view not found: " + field.getName() + " in " + c.getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = root.findViewById(id);
                    if (view == null) {
                        continue;
                    }
                    // Always a click listener, whatever event.type() names, while xUtils3 uses
                    // that type to pick the listener interface, such as one for long clicks.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(handler, v);
                            } catch (java.lang.reflect.InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}

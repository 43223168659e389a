/*
 * Application class for the book module; it adds nothing to the shared base.
 */
package com.renmelio.books.fastread.doudou.module.book.app;

import com.renmelio.common.fastread.doudou.base.baseui.BaseApplication;

public class BookApplication extends BaseApplication {}

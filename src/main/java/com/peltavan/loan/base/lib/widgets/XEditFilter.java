/*
 * Restricts what an EditText accepts: either an amount with a bounded integer part and optional
 * decimals, or a bank card number split into groups of four by spaces. A Builder collects the
 * settings, and build() or updateBuilder runs applyFilterType. That method computes the field
 * length and installs InnerInputFilter ahead of a LengthFilter on the builder's EditText.
 * InnerInputFilter sends each edit to filterAmount or filterBankCard according to the filter type.
 * For cards, a digits-only cache is kept in step with the field. After a paste, formatGroups
 * rewrites the field from that cache.
 */
package com.peltavan.loan.base.lib.widgets;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.elroza.andlib.x.log.Logger;

/**
 * EditText 输入控制
 */
public class XEditFilter {
    /**
     * Current settings. applyFilterType also writes noDecimals back into this object.
     */
    private Builder builder;

    //银行卡信息
    private StringBuilder cache = new StringBuilder();
    private int groupCount;
    /**
     * Full field length, including the dot and decimals or the group spaces, as computed by
     * applyFilterType. The paste path in filterBankCard uses builder.maxLength instead, because it
     * counts digits only.
     */
    private int maxLength;
    /**
     * Set by formatGroups just before its setText. The filter call that setText triggers then
     * returns at once and leaves the cache unchanged.
     */
    private boolean ignoreNextChange;

    private XEditFilter(@NonNull Builder builder) {
        this.builder = builder;
        applyFilterType();
    }

    /**
     * InputFilter contract: content[start, end) replaces scontent[dstart, dend). Return null to
     * accept it, or return the text to use instead.
     */
    private CharSequence filterBankCard(CharSequence content, int start, int end, Spanned scontent, int dstart, int dend) {
        if (ignoreNextChange) {
            ignoreNextChange = false;
            return null;
        }
        String dest = scontent.toString().trim();
        String source = content.toString().trim().replaceAll("\\s*", "");
        // dstart and dend count the group spaces of the field; the cache holds the digits alone.
        int cacheStart = scontent.subSequence(0, dstart).toString().replace(" ", "").length();
        int cacheEnd = scontent.subSequence(0, dend).toString().replace(" ", "").length();
        Logger.debug("scontent length: " + dest.length());
        Logger.debug("source length: " + source.length());
        Logger.debug("star: " + start + " : " + end);
        Logger.debug("dest: " + dstart + " : " + dend);

        //多个字符，表示粘贴
        if ((end - start) > 1) {
            // Digits past the card length are dropped, as the length filter drops them from the field.
            int room = Math.max(0, builder.maxLength - (cache.length() - (cacheEnd - cacheStart)));
            // For example, with 16 digits allowed, 12 already cached and nothing selected, room is
            // 4. A pasted run of 8 digits keeps only its first four.
            source = source.substring(0, Math.min(room, source.length()));
            //插入
            if (dstart == dend) {
                char[] toChars = source.toCharArray();
                cache.insert(cacheStart, toChars, 0, toChars.length);
                Logger.debug("scache length: " + cache.length());
            } else {
                cache.replace(cacheStart, cacheEnd, source);
                Logger.debug("scache length: " + cache.length());
            }
            // Rebuilds the spaced text from the cache and moves the cursor to the end, wherever
            // the paste happened.
            formatGroups(4);
            return null;
        } else {
            if (dstart == dend) {
                // The length filter after this one refuses it in a full field, so the cache does too.
                if (scontent.length() >= maxLength) {
                    // Returning "" refuses the typed character and leaves the field as it was.
                    return "";
                }
                //单个插入
                if ((cache.length() + 1) % 4 == 0) {
                    cache.insert(cacheStart, source);
                    Logger.debug("scache length: " + cache.length());
                    groupCount++;
                    return source + " ";
                } else {
                    cache.insert(cacheStart, source);
                    Logger.debug("scache length: " + cache.length());
                }
            } else {
                // A backspace, or a digit typed over a selection
                cache.replace(cacheStart, cacheEnd, source);
            }
        }
        return null;
    }

    public static Builder newBuilder(@NonNull EditText editText) {
        return new Builder(editText);
    }

    public void updateBuilder(Builder builder) {
        this.builder = builder;
        applyFilterType();
    }

    private void applyFilterType() {
        switch (builder.filterType) {
            case Amount:
                // Zero or negative decimal digits switch to whole numbers by overwriting the
                // builder's flag.
                if (builder.decimalDigits <= 0) {
                    builder.noDecimals = true;
                }
                // For example, 6 integer digits and 2 decimals give 9 characters: 6, plus the dot,
                // plus 2. With no decimals, the limit stays at 6.
                maxLength = builder.maxLength + (builder.noDecimals ? 0 : (1 + builder.decimalDigits));
                builder.editText.setFilters(new InputFilter[]{new InnerInputFilter(), new InputFilter.LengthFilter(maxLength)});
                builder.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case BANK_CARD:
                maxLength = builder.maxLength;
                // 每4位之间加一个空格
                int spaceCount = maxLength / 4;
                if (maxLength % 4 == 0) {
                    spaceCount -= 1;
                }
                maxLength += spaceCount;
                builder.noDecimals = true;
                // Filters run in array order, so the LengthFilter sees InnerInputFilter's result
                // and cuts anything past maxLength.
                builder.editText.setFilters(new InputFilter[]{new InnerInputFilter(), new InputFilter.LengthFilter(maxLength)});
                builder.editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                // Accepts only digits and the space character used between groups.
                builder.editText.setKeyListener(new MyDigitsKeyListener());
                break;
            // Email, Phone, Text and ID_CARD install no filters here.
            default:
                break;
        }
    }

    private CharSequence filterAmount(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destTxt = dest.toString().trim();
        String sourceTxt = source.toString().trim();
        // A dot is refused when decimals are off, when the field is empty, when a dot already
        // exists, or when the integer part leaves no room. With maxLength 9 and 2 decimals, a dot
        // is refused once the field holds 7 characters.
        if (".".equals(sourceTxt)) {
            if (builder.noDecimals) {
                return "";
            }
            if (destTxt.length() == 0) {
                return "";
            }
            if (destTxt.length() >= (maxLength - builder.decimalDigits)) {
                return "";
            }
            if (destTxt.contains(".")) {//只能输入一个.
                return "";
            }
        } else {
            //不能输入的长度 -1-decimalDigits = 已输入长度 - .  -  前置整数 - 尾部小数 + 增加的前置小数
            if (!builder.noDecimals) {
                // Without a dot, the integer part stops at maxLength - 1 - decimalDigits, the
                // configured integer length (6 of the default 9).
                if (destTxt.length() == (maxLength - 1 - builder.decimalDigits)) {
                    if (!destTxt.contains(".")) {
                        return "";
                    }
                }
            }
            // A lone zero never gets a second zero. Any other digit replaces it: typing "5" into
            // "0" sets the text to "5" with the cursor after it.
            if ("0".equals(destTxt)) {
                if ("0".equals(sourceTxt)) {
                    return "";
                } else if (sourceTxt.length() > 0) {
                    builder.editText.setText(sourceTxt);
                    builder.editText.setSelection(1);
                }
            } else {
                if (!builder.noDecimals) {
                    if (destTxt.contains(".")) {
                        // "12.34" splits into "12" and "34", so with two decimals already present
                        // the new character is refused wherever the cursor is. "12." splits into a
                        // single part, so decimals are still allowed.
                        String[] split = destTxt.split("\\.");
                        if (split.length > 1) {
                            String decimal = split[1];
                            // Once a dot exists, at most decimalDigits digits may follow it.
                            if (decimal.length() >= builder.decimalDigits) {
                                return "";
                            }
                        }
                    }
                }
            }


        }
        return null;
    }

    private void formatGroups(int divideGroup) {
        ignoreNextChange = true;
        char[] chars = cache.toString().toCharArray();

        StringBuilder sb = new StringBuilder(cache.toString());

        // Counts groups, rounding up: 6 digits give 2 groups, and 8 digits also give 2.
        int checkGroup = chars.length / divideGroup;
        if (chars.length % divideGroup > 0) {
            checkGroup++;
        }

        if (checkGroup > 0) {
            int start = 0;
            char[] ch = new char[]{' '};
            // A space after every full group, as typing gives: "41111111" becomes "4111 1111 ".
            for (int i = 0; i < checkGroup; i++) {
                // start advances by the group size plus the space just inserted. An insert past
                // the current end is skipped, so "411111" becomes "4111 11".
                start += divideGroup;
                if (start <= sb.length()) {
                    sb.insert(start, ch, 0, 1);
                }
                start++;
            }
        }

        builder.editText.setText(sb.toString());
        // The cursor goes to the end because the rebuilt spaces shift positions relative to the
        // edit.
        builder.editText.setSelection(builder.editText.length());
    }

    private class MyDigitsKeyListener extends DigitsKeyListener {
        private char[] acceptedChars = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ' '
        };

        @Override
        protected char[] getAcceptedChars() {
            return acceptedChars;
        }
    }

    /**
     * 内部过滤器
     */
    private class InnerInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The filter type is read from the current builder on every edit, not fixed when the
            // filter is created.
            switch (builder.filterType) {
                case Amount:
                    return filterAmount(source, start, end, dest, dstart, dend);
                case BANK_CARD:
                    return filterBankCard(source, start, end, dest, dstart, dend);
                default:
                    return null;
            }
        }
    }

    /**
     * 输入过滤配置
     */
    public static class Builder {

        /**
         * Defaults are 6 digits, meaning the integer part for Amount or the card digits for
         * BANK_CARD, 2 decimals, and amount filtering.
         */
        private int maxLength = 6;
        private int decimalDigits = 2;
        private boolean noDecimals;
        private final EditText editText;

        private FilterType filterType = FilterType.Amount;

        private String placeholder;

        private InputFilter inputFilter;

        public Builder(EditText editText) {
            this.editText = editText;
        }

        public Builder setMaxLength(int max) {
            this.maxLength = max;
            return this;
        }

        public Builder setNoDecimals(boolean noDecimals) {
            this.noDecimals = noDecimals;
            return this;
        }

        public Builder setDecimalDigits(int digits) {
            this.decimalDigits = digits;
            return this;
        }

        public Builder setPlaceholder(String value) {
            this.placeholder = value;
            return this;
        }

        public Builder setFilterType(FilterType type) {
            this.filterType = type;
            return this;
        }

        public Builder setInputFilter(InputFilter inputFilter) {
            this.inputFilter = inputFilter;
            return this;
        }

        /**
         * Building installs the filters on the EditText immediately, through the constructor's
         * call to applyFilterType.
         */
        public XEditFilter build() {
            return new XEditFilter(this);
        }

    }

    /**
     * 输入类型
     */
    public enum FilterType {
        /**
         * Only Amount and BANK_CARD have rules in applyFilterType and InnerInputFilter.
         */
        Amount,
        Email,
        Phone,
        Text,
        ID_CARD,
        BANK_CARD
    }
}

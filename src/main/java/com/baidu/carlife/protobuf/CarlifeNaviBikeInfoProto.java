package com.baidu.carlife.protobuf;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Parser;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CarlifeNaviBikeInfoProto {
    private CarlifeNaviBikeInfoProto() {
    }

    public static final class CarlifeNaviBikeInfo extends GeneratedMessageLite<CarlifeNaviBikeInfo, CarlifeNaviBikeInfo.Builder> implements CarlifeNaviBikeInfoOrBuilder {
        public static final int ICONDATA_FIELD_NUMBER = 1;
        public static final int ICONFORMAT_FIELD_NUMBER = 3;
        public static final int ICONLENGTH_FIELD_NUMBER = 2;
        public static final int ICONNAME_FIELD_NUMBER = 4;
        public static final int REMAINDISTANCEDESC_FIELD_NUMBER = 7;
        public static final int REMAINTIMEDESC_FIELD_NUMBER = 8;
        public static final int SPEED_FIELD_NUMBER = 9;
        public static final int TIMESTAMP_FIELD_NUMBER = 10;
        public static final int TURNINFO1_FIELD_NUMBER = 5;
        public static final int TURNINFO2_FIELD_NUMBER = 6;
        private static final CarlifeNaviBikeInfo DEFAULT_INSTANCE = new CarlifeNaviBikeInfo();
        private static volatile Parser PARSER;
        private int bitField0_;
        private int iconFormat_;
        private int iconLength_;
        private byte memoizedIsInitialized = (byte) 2;
        private String iconName_ = "";
        private ByteString iconData_ = ByteString.EMPTY;
        private int speed_;
        private long timeStamp_;
        private String turnInfo1_ = "";
        private String turnInfo2_ = "";
        private String remainDistanceDesc_ = "";
        private String remainTimeDesc_ = "";

        private CarlifeNaviBikeInfo() {
        }

        private void clearIconData() {
            this.bitField0_ &= -2;
            this.iconData_ = getDefaultInstance().getIconData();
        }

        private void clearIconFormat() {
            this.bitField0_ &= -5;
            this.iconFormat_ = 0;
        }

        private void clearIconLength() {
            this.bitField0_ &= -3;
            this.iconLength_ = 0;
        }

        private void clearIconName() {
            this.bitField0_ &= -9;
            this.iconName_ = getDefaultInstance().getIconName();
        }

        private void clearRemainDistanceDesc() {
            this.bitField0_ &= -65;
            this.remainDistanceDesc_ = getDefaultInstance().getRemainDistanceDesc();
        }

        private void clearRemainTimeDesc() {
            this.bitField0_ &= -129;
            this.remainTimeDesc_ = getDefaultInstance().getRemainTimeDesc();
        }

        private void clearSpeed() {
            this.bitField0_ &= -257;
            this.speed_ = 0;
        }

        private void clearTimeStamp() {
            this.bitField0_ &= -513;
            this.timeStamp_ = 0;
        }

        private void clearTurnInfo1() {
            this.bitField0_ &= -17;
            this.turnInfo1_ = getDefaultInstance().getTurnInfo1();
        }

        private void clearTurnInfo2() {
            this.bitField0_ &= -33;
            this.turnInfo2_ = getDefaultInstance().getTurnInfo2();
        }

        public static CarlifeNaviBikeInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static CarlifeNaviBikeInfo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeNaviBikeInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setIconData(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 1;
                this.iconData_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setIconFormat(int value) {
            this.bitField0_ |= 4;
            this.iconFormat_ = value;
        }

        private void setIconLength(int value) {
            this.bitField0_ |= 2;
            this.iconLength_ = value;
        }

        private void setIconName(String value) {
            if (value != null) {
                this.bitField0_ |= 8;
                this.iconName_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setIconNameBytes(ByteString value) {
            this.iconName_ = value.toStringUtf8();
            this.bitField0_ |= 8;
        }

        private void setRemainDistanceDesc(String value) {
            if (value != null) {
                this.bitField0_ |= 64;
                this.remainDistanceDesc_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setRemainDistanceDescBytes(ByteString value) {
            this.remainDistanceDesc_ = value.toStringUtf8();
            this.bitField0_ |= 64;
        }

        private void setRemainTimeDesc(String value) {
            if (value != null) {
                this.bitField0_ |= 128;
                this.remainTimeDesc_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setRemainTimeDescBytes(ByteString value) {
            this.remainTimeDesc_ = value.toStringUtf8();
            this.bitField0_ |= 128;
        }

        private void setSpeed(int value) {
            this.bitField0_ |= 256;
            this.speed_ = value;
        }

        private void setTimeStamp(long value) {
            this.bitField0_ |= 512;
            this.timeStamp_ = value;
        }

        private void setTurnInfo1(String value) {
            if (value != null) {
                this.bitField0_ |= 16;
                this.turnInfo1_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setTurnInfo1Bytes(ByteString value) {
            this.turnInfo1_ = value.toStringUtf8();
            this.bitField0_ |= 16;
        }

        private void setTurnInfo2(String value) {
            if (value != null) {
                this.bitField0_ |= 32;
                this.turnInfo2_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setTurnInfo2Bytes(ByteString value) {
            this.turnInfo2_ = value.toStringUtf8();
            this.bitField0_ |= 32;
        }

        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method.ordinal()) {
                // new mutable instance
                case 3:
                    return new CarlifeNaviBikeInfo();
                // new builder
                case 4:
                    return new Builder();
                // build message info
                case 2:
                    Object[] objects = new Object[]{"bitField0_", "iconData_", "iconLength_", "iconFormat_", "iconName_", "turnInfo1_", "turnInfo2_", "remainDistanceDesc_", "remainTimeDesc_", "speed_", "timeStamp_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\n\u0000\u0001\u0001\n\n\u0000\u0000\u0002\u0001\u150a\u0000\u0002\u1504\u0001\u0003\u1004\u0002\u0004\u1008\u0003\u0005\u1008\u0004\u0006\u1008\u0005\u0007\u1008\u0006\b\u1008\u0007\t\u1004\b\n\u1002\t", objects);
                // set memoized isInitialized
                case 1:
                    this.memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) 1;
                    return null;
                // get memoized isInitialized
                case 0:
                    return Byte.valueOf(this.memoizedIsInitialized);
                // get default instance
                case 5:
                    return DEFAULT_INSTANCE;
                // get parser
                case 6:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (CarlifeNaviBikeInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public ByteString getIconData() {
            return this.iconData_;
        }

        public int getIconFormat() {
            return this.iconFormat_;
        }

        public int getIconLength() {
            return this.iconLength_;
        }

        public String getIconName() {
            return this.iconName_;
        }

        public ByteString getIconNameBytes() {
            return ByteString.copyFromUtf8(this.iconName_);
        }

        public String getRemainDistanceDesc() {
            return this.remainDistanceDesc_;
        }

        public ByteString getRemainDistanceDescBytes() {
            return ByteString.copyFromUtf8(this.remainDistanceDesc_);
        }

        public String getRemainTimeDesc() {
            return this.remainTimeDesc_;
        }

        public ByteString getRemainTimeDescBytes() {
            return ByteString.copyFromUtf8(this.remainTimeDesc_);
        }

        public int getSpeed() {
            return this.speed_;
        }

        public long getTimeStamp() {
            return this.timeStamp_;
        }

        public String getTurnInfo1() {
            return this.turnInfo1_;
        }

        public ByteString getTurnInfo1Bytes() {
            return ByteString.copyFromUtf8(this.turnInfo1_);
        }

        public String getTurnInfo2() {
            return this.turnInfo2_;
        }

        public ByteString getTurnInfo2Bytes() {
            return ByteString.copyFromUtf8(this.turnInfo2_);
        }

        public boolean hasIconData() {
            return (this.bitField0_ & 1) != 0;
        }

        public boolean hasIconFormat() {
            return (this.bitField0_ & 4) != 0;
        }

        public boolean hasIconLength() {
            return (this.bitField0_ & 2) != 0;
        }

        public boolean hasIconName() {
            return (this.bitField0_ & 8) != 0;
        }

        public boolean hasRemainDistanceDesc() {
            return (this.bitField0_ & 64) != 0;
        }

        public boolean hasRemainTimeDesc() {
            return (this.bitField0_ & 128) != 0;
        }

        public boolean hasSpeed() {
            return (this.bitField0_ & 256) != 0;
        }

        public boolean hasTimeStamp() {
            return (this.bitField0_ & 512) != 0;
        }

        public boolean hasTurnInfo1() {
            return (this.bitField0_ & 16) != 0;
        }

        public boolean hasTurnInfo2() {
            return (this.bitField0_ & 32) != 0;
        }

        public static Builder newBuilder(CarlifeNaviBikeInfo prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static CarlifeNaviBikeInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeNaviBikeInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeNaviBikeInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeNaviBikeInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeNaviBikeInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarlifeNaviBikeInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarlifeNaviBikeInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeNaviBikeInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarlifeNaviBikeInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarlifeNaviBikeInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(CarlifeNaviBikeInfo.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<CarlifeNaviBikeInfo, Builder> implements CarlifeNaviBikeInfoOrBuilder {
            public Builder clearIconData() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearIconData();
                return this;
            }

            public Builder clearIconFormat() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearIconFormat();
                return this;
            }

            public Builder clearIconLength() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearIconLength();
                return this;
            }

            public Builder clearIconName() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearIconName();
                return this;
            }

            public Builder clearRemainDistanceDesc() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearRemainDistanceDesc();
                return this;
            }

            public Builder clearRemainTimeDesc() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearRemainTimeDesc();
                return this;
            }

            public Builder clearSpeed() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearSpeed();
                return this;
            }

            public Builder clearTimeStamp() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearTimeStamp();
                return this;
            }

            public Builder clearTurnInfo1() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearTurnInfo1();
                return this;
            }

            public Builder clearTurnInfo2() {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).clearTurnInfo2();
                return this;
            }

            public ByteString getIconData() {
                return ((CarlifeNaviBikeInfo) this.instance).getIconData();
            }

            public int getIconFormat() {
                return ((CarlifeNaviBikeInfo) this.instance).getIconFormat();
            }

            public int getIconLength() {
                return ((CarlifeNaviBikeInfo) this.instance).getIconLength();
            }

            public String getIconName() {
                return ((CarlifeNaviBikeInfo) this.instance).getIconName();
            }

            public ByteString getIconNameBytes() {
                return ((CarlifeNaviBikeInfo) this.instance).getIconNameBytes();
            }

            public String getRemainDistanceDesc() {
                return ((CarlifeNaviBikeInfo) this.instance).getRemainDistanceDesc();
            }

            public ByteString getRemainDistanceDescBytes() {
                return ((CarlifeNaviBikeInfo) this.instance).getRemainDistanceDescBytes();
            }

            public String getRemainTimeDesc() {
                return ((CarlifeNaviBikeInfo) this.instance).getRemainTimeDesc();
            }

            public ByteString getRemainTimeDescBytes() {
                return ((CarlifeNaviBikeInfo) this.instance).getRemainTimeDescBytes();
            }

            public int getSpeed() {
                return ((CarlifeNaviBikeInfo) this.instance).getSpeed();
            }

            public long getTimeStamp() {
                return ((CarlifeNaviBikeInfo) this.instance).getTimeStamp();
            }

            public String getTurnInfo1() {
                return ((CarlifeNaviBikeInfo) this.instance).getTurnInfo1();
            }

            public ByteString getTurnInfo1Bytes() {
                return ((CarlifeNaviBikeInfo) this.instance).getTurnInfo1Bytes();
            }

            public String getTurnInfo2() {
                return ((CarlifeNaviBikeInfo) this.instance).getTurnInfo2();
            }

            public ByteString getTurnInfo2Bytes() {
                return ((CarlifeNaviBikeInfo) this.instance).getTurnInfo2Bytes();
            }

            public boolean hasIconData() {
                return ((CarlifeNaviBikeInfo) this.instance).hasIconData();
            }

            public boolean hasIconFormat() {
                return ((CarlifeNaviBikeInfo) this.instance).hasIconFormat();
            }

            public boolean hasIconLength() {
                return ((CarlifeNaviBikeInfo) this.instance).hasIconLength();
            }

            public boolean hasIconName() {
                return ((CarlifeNaviBikeInfo) this.instance).hasIconName();
            }

            public boolean hasRemainDistanceDesc() {
                return ((CarlifeNaviBikeInfo) this.instance).hasRemainDistanceDesc();
            }

            public boolean hasRemainTimeDesc() {
                return ((CarlifeNaviBikeInfo) this.instance).hasRemainTimeDesc();
            }

            public boolean hasSpeed() {
                return ((CarlifeNaviBikeInfo) this.instance).hasSpeed();
            }

            public boolean hasTimeStamp() {
                return ((CarlifeNaviBikeInfo) this.instance).hasTimeStamp();
            }

            public boolean hasTurnInfo1() {
                return ((CarlifeNaviBikeInfo) this.instance).hasTurnInfo1();
            }

            public boolean hasTurnInfo2() {
                return ((CarlifeNaviBikeInfo) this.instance).hasTurnInfo2();
            }

            public Builder setIconData(ByteString value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setIconData(value);
                return this;
            }

            public Builder setIconFormat(int value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setIconFormat(value);
                return this;
            }

            public Builder setIconLength(int value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setIconLength(value);
                return this;
            }

            public Builder setIconName(String value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setIconName(value);
                return this;
            }

            public Builder setIconNameBytes(ByteString value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setIconNameBytes(value);
                return this;
            }

            public Builder setRemainDistanceDesc(String value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setRemainDistanceDesc(value);
                return this;
            }

            public Builder setRemainDistanceDescBytes(ByteString value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setRemainDistanceDescBytes(value);
                return this;
            }

            public Builder setRemainTimeDesc(String value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setRemainTimeDesc(value);
                return this;
            }

            public Builder setRemainTimeDescBytes(ByteString value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setRemainTimeDescBytes(value);
                return this;
            }

            public Builder setSpeed(int value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setSpeed(value);
                return this;
            }

            public Builder setTimeStamp(long value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setTimeStamp(value);
                return this;
            }

            public Builder setTurnInfo1(String value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setTurnInfo1(value);
                return this;
            }

            public Builder setTurnInfo1Bytes(ByteString value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setTurnInfo1Bytes(value);
                return this;
            }

            public Builder setTurnInfo2(String value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setTurnInfo2(value);
                return this;
            }

            public Builder setTurnInfo2Bytes(ByteString value) {
                copyOnWrite();
                ((CarlifeNaviBikeInfo) this.instance).setTurnInfo2Bytes(value);
                return this;
            }

            private Builder() {
                super(CarlifeNaviBikeInfo.DEFAULT_INSTANCE);
            }
        }
    }

    public interface CarlifeNaviBikeInfoOrBuilder extends MessageLiteOrBuilder {
        ByteString getIconData();

        int getIconFormat();

        int getIconLength();

        String getIconName();

        ByteString getIconNameBytes();

        MessageLite getDefaultInstanceForType();

        String getRemainDistanceDesc();

        ByteString getRemainDistanceDescBytes();

        String getRemainTimeDesc();

        ByteString getRemainTimeDescBytes();

        int getSpeed();

        long getTimeStamp();

        String getTurnInfo1();

        ByteString getTurnInfo1Bytes();

        String getTurnInfo2();

        ByteString getTurnInfo2Bytes();

        boolean hasIconData();

        boolean hasIconFormat();

        boolean hasIconLength();

        boolean hasIconName();

        boolean hasRemainDistanceDesc();

        boolean hasRemainTimeDesc();

        boolean hasSpeed();

        boolean hasTimeStamp();

        boolean hasTurnInfo1();

        boolean hasTurnInfo2();

        boolean isInitialized();
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}

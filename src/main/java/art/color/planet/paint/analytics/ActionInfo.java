/*
 * Defines a protobuf-lite message for one analytics action. It has an optional Header as field 1,
 * an ActionType stored as its wire number as field 2, and at most one payload from a oneof of
 * fourteen message types numbered 110 to 270. Callers fill it through ActionInfoBuilder, whose
 * setters copy the held instance and then call private setters that store the built payload in
 * info and its field number in infoCase. writeTo and getSerializedSize turn the fields into wire
 * bytes in the same order. dynamicMethod serves the runtime's requests for new instances,
 * builders, visiting, stream parsing and the shared parser.
 */
package art.color.planet.paint.analytics;

import java.io.IOException;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Instances are changed only through the private setters, which ActionInfoBuilder reaches after
 * copying, and through the visit and stream branches of dynamicMethod.
 */
public final class ActionInfo extends com.google.protobuf.GeneratedMessageLite<ActionInfo, ActionInfo.ActionInfoBuilder> implements com.google.protobuf.MessageLiteOrBuilder {

   /**
    * Shared empty message, created and frozen in the static block; newBuilder, parser() and
    * parseFrom all start from it.
    */
   private static final ActionInfo defaultInstance;
   /**
    * Created lazily in the GET_PARSER branch under the class lock; volatile so a thread that skips
    * the lock sees a fully assigned parser.
    */
   private static volatile Parser<ActionInfo> parser;
   /**
    * Holds the field number of the oneof member stored in info, or 0 when none is set. The casts
    * in writeTo, getSerializedSize and the stream merge rely on info holding the class that matches this
    * number.
    */
   private int infoCase;
   /**
    * Holds the built payload for the member that infoCase names, or null when none has been set;
    * typed Object because the fourteen member classes are stored in the one field.
    */
   private Object info;
   /**
    * Null means unset: writeTo and getSerializedSize then skip field 1, and stream parsing has
    * nothing to merge a new header into.
    */
   private Header header;
   /**
    * Holds the enum's wire number rather than the constant, so a number read from the stream is
    * kept and written back as read.
    */
   private int type;

   /**
    * Only dynamicMethod and the static block call this, so outside code gets instances through
    * newBuilder or parseFrom.
    */
   private ActionInfo() {
      this.infoCase = 0;
   }

   /**
    * The returned builder is seeded from the default instance, so it starts with no header, type
    * number 0 and infoCase 0.
    */
   public static ActionInfo.ActionInfoBuilder newBuilder() {
      return (ActionInfo.ActionInfoBuilder)defaultInstance.toBuilder();
   }

   /**
    * Parses with the default instance as the prototype; bytes that cannot be decoded are reported
    * as InvalidProtocolBufferException.
    */
   public static ActionInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (ActionInfo)parseFrom(defaultInstance, data);
   }

   /**
    * Returns the parser built in the GET_PARSER branch of dynamicMethod, so repeated calls share
    * one object.
    */
   public static Parser<ActionInfo> parser() {
      return defaultInstance.getParserForType();
   }

   /**
    * Null is rejected before getNumber is reached; only the number is stored, so type keeps no
    * reference to the enum constant.
    */
   private void setType(ActionType value) {
      if(value == null) {
         throw new NullPointerException();
      } else {
         this.type = value.getNumber();
      }
   }

   /**
    * Builds the payload now and switches infoCase to 250, replacing any member set earlier; for
    * example a prior setBeginInfo at case 110 is discarded, because every member shares the one
    * info field.
    */
   private void setAssetChangeInfo(ItemRecord.ItemRecordBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 250;
   }

   /**
    * Case 110; writeTo later emits it under tag 110 * 8 + 2 = 882.
    */
   private void setBeginInfo(BeginInfo.BeginInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 110;
   }

   /**
    * Case 240, written under tag 1922.
    */
   private void setChannelClickInfo(ChannelClickInfo.ChannelClickInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 240;
   }

   /**
    * Replaces the header outright, unlike stream parsing, which merges into an existing one;
    * infoCase and info are not touched.
    */
   private void setHeader(Header.HeaderBuilder builderForValue) {
      this.header = (Header)builderForValue.build();
   }

   /**
    * Case 130, written under tag 1042.
    */
   private void setCompleteInfo(CompleteInfo.CompleteInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 130;
   }

   /**
    * Case 220, written under tag 1762.
    */
   private void setProgressUploadInfo(ProgressUploadInfo.ProgressUploadInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 220;
   }

   /**
    * Case 180, written under tag 1442.
    */
   private void setRecommendSimilarityShowInfo(RecommendSimilarityShowInfo.RecommendSimilarityShowInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 180;
   }

   /**
    * Case 260, written under tag 2082.
    */
   private void setSaveInfo(SaveInfo.SaveInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 260;
   }

   /**
    * Case 270, the highest field number, written under tag 2162.
    */
   private void setShareInfo(ShareInfo.ShareInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 270;
   }

   /**
    * Case 120, written under tag 962.
    */
   private void setShowInfo(ShowInfo.ShowInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 120;
   }

   /**
    * Case 140, written under tag 1122.
    */
   private void setTopicActionInfo(TopicActionInfo.TopicActionInfoBuilder builderForValue) {
      this.info = builderForValue.build();
      this.infoCase = 140;
   }

   /**
    * Maps infoCase back to the enum; 0 gives ACTIONINFO_NOT_SET.
    */
   public ActionInfo.ActionInfoCase getActionInfoCase() {
      return ActionInfo.ActionInfoCase.forNumber(this.infoCase);
   }

   /**
    * Never returns null, because an unset header reads as the default Header. writeTo still skips an
    * unset header, since it tests the field rather than this getter.
    */
   public Header getHeader() {
      return this.header == null?Header.getDefaultInstance():this.header;
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Field 1 goes first; its tag byte is 1 * 8 + 2 = 10, wire type 2 marking a length-delimited
      // message.
      if(this.header != null) {
         output.writeMessage(1, this.getHeader());
      }

      // A type equal to UNKNOWN's number emits no field 2, so the reader falls back to its
      // default.
      if(this.type != ActionType.UNKNOWN.getNumber()) {
         output.writeEnum(2, this.type);
      }

      // At most one of the following blocks runs, because infoCase holds a single number; the
      // blocks are ordered by field number, so output stays in ascending field order.
      if(this.infoCase == 110) {
         output.writeMessage(110, (BeginInfo)this.info);
      }

      if(this.infoCase == 120) {
         output.writeMessage(120, (ShowInfo)this.info);
      }

      if(this.infoCase == 130) {
         output.writeMessage(130, (CompleteInfo)this.info);
      }

      if(this.infoCase == 140) {
         output.writeMessage(140, (TopicActionInfo)this.info);
      }

      if(this.infoCase == 180) {
         output.writeMessage(180, (RecommendSimilarityShowInfo)this.info);
      }

      if(this.infoCase == 190) {
         output.writeMessage(190, (RecommendSimilarityBeginInfo)this.info);
      }

      if(this.infoCase == 200) {
         output.writeMessage(200, (RecommendSimilarityDislikeInfo)this.info);
      }

      if(this.infoCase == 210) {
         output.writeMessage(210, (RecommendSimilarityCompleteInfo)this.info);
      }

      if(this.infoCase == 220) {
         output.writeMessage(220, (ProgressUploadInfo)this.info);
      }

      if(this.infoCase == 230) {
         output.writeMessage(230, (ProgressDownloadInfo)this.info);
      }

      if(this.infoCase == 240) {
         output.writeMessage(240, (ChannelClickInfo)this.info);
      }

      if(this.infoCase == 250) {
         output.writeMessage(250, (ItemRecord)this.info);
      }

      if(this.infoCase == 260) {
         output.writeMessage(260, (SaveInfo)this.info);
      }

      if(this.infoCase == 270) {
         output.writeMessage(270, (ShareInfo)this.info);
      }

   }

   @Override
   public int getSerializedSize() {
      // memoizedSerializedSize caches the computed size, and -1 means it has not been computed yet. Any other value is
      // returned without recounting.
      int size = this.memoizedSerializedSize;
      if(size != -1) {
         return size;
      } else {
         // Each term here must match a field that writeTo writes, with the same skip condition.
         // Otherwise the cached size disagrees with the bytes actually written.
         size = 0;
         // Header contributes its one tag byte, the varint length prefix and the header's own
         // encoded size.
         if(this.header != null) {
            size = 0 + CodedOutputStream.computeMessageSize(1, this.getHeader());
         }

         // Adds one tag byte plus the varint of the number; a number from 0 to 127 therefore adds
         // 2 bytes in total.
         if(this.type != ActionType.UNKNOWN.getNumber()) {
            size += CodedOutputStream.computeEnumSize(2, this.type);
         }

         // Every oneof member costs two tag bytes, since field numbers 110 to 270 give tags from
         // 882 to 2162, all above the one-byte limit of 127.
         if(this.infoCase == 110) {
            size += CodedOutputStream.computeMessageSize(110, (BeginInfo)this.info);
         }

         if(this.infoCase == 120) {
            size += CodedOutputStream.computeMessageSize(120, (ShowInfo)this.info);
         }

         if(this.infoCase == 130) {
            size += CodedOutputStream.computeMessageSize(130, (CompleteInfo)this.info);
         }

         if(this.infoCase == 140) {
            size += CodedOutputStream.computeMessageSize(140, (TopicActionInfo)this.info);
         }

         if(this.infoCase == 180) {
            size += CodedOutputStream.computeMessageSize(180, (RecommendSimilarityShowInfo)this.info);
         }

         if(this.infoCase == 190) {
            size += CodedOutputStream.computeMessageSize(190, (RecommendSimilarityBeginInfo)this.info);
         }

         if(this.infoCase == 200) {
            size += CodedOutputStream.computeMessageSize(200, (RecommendSimilarityDislikeInfo)this.info);
         }

         if(this.infoCase == 210) {
            size += CodedOutputStream.computeMessageSize(210, (RecommendSimilarityCompleteInfo)this.info);
         }

         if(this.infoCase == 220) {
            size += CodedOutputStream.computeMessageSize(220, (ProgressUploadInfo)this.info);
         }

         if(this.infoCase == 230) {
            size += CodedOutputStream.computeMessageSize(230, (ProgressDownloadInfo)this.info);
         }

         if(this.infoCase == 240) {
            size += CodedOutputStream.computeMessageSize(240, (ChannelClickInfo)this.info);
         }

         if(this.infoCase == 250) {
            size += CodedOutputStream.computeMessageSize(250, (ItemRecord)this.info);
         }

         if(this.infoCase == 260) {
            size += CodedOutputStream.computeMessageSize(260, (SaveInfo)this.info);
         }

         if(this.infoCase == 270) {
            size += CodedOutputStream.computeMessageSize(270, (ShareInfo)this.info);
         }

         // Stored so that later calls, such as a parent computing this message's length prefix
         // before writeTo, reuse the figure.
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   /**
    * Single entry point the protobuf-lite runtime calls for each operation named by method;
    * branches that break rather than return fall through to the final return of defaultInstance.
    */
   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      boolean done;
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         // Blank mutable message with infoCase 0, used as the target that merging and parsing
         // fill.
         return new ActionInfo();
      case IS_INITIALIZED:
         return defaultInstance;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         // Goes through the private builder constructor, which seeds it from defaultInstance.
         return new ActionInfo.ActionInfoBuilder();
      case VISIT:
         // arg0 is the visitor that decides how each pair of fields combines, and arg1 is the
         // message visited against this one.
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         ActionInfo other = (ActionInfo)arg1;
         // The visitor receives both headers, either of which may be null.
         this.header = (Header)visitor.visitMessage(this.header, other.header);
         // A type number of 0 is passed as unset for whichever side holds it.
         this.type = visitor.visitInt(this.type != 0, this.type, other.type != 0, other.type);
         // The switch follows the other message's case. Each branch passes visitOneofMessage a flag telling
         // whether this message already holds that same member.
         switch(other.getActionInfoCase()) {
         // BEGIN_INFO; the flag is true only when this message also holds case 110.
         case BEGIN_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 110, this.info, other.info);
            break;
         case SHOW_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 120, this.info, other.info);
            break;
         case COMPLETE_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 130, this.info, other.info);
            break;
         case TOPIC_ACTION_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 140, this.info, other.info);
            break;
         case RECOMMEND_SIMILARITY_SHOW_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 180, this.info, other.info);
            break;
         case RECOMMEND_SIMILARITY_BEGIN_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 190, this.info, other.info);
            break;
         case RECOMMEND_SIMILARITY_DISLIKE_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 200, this.info, other.info);
            break;
         case RECOMMEND_SIMILARITY_COMPLETE_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 210, this.info, other.info);
            break;
         case PROGRESS_UPLOAD_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 220, this.info, other.info);
            break;
         case PROGRESS_DOWNLOAD_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 230, this.info, other.info);
            break;
         case CHANNEL_CLICK_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 240, this.info, other.info);
            break;
         case ASSET_CHANGE_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 250, this.info, other.info);
            break;
         case SAVE_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 260, this.info, other.info);
            break;
         case SHARE_INFO:
            this.info = visitor.visitOneofMessage(this.infoCase == 270, this.info, other.info);
            break;
         case ACTIONINFO_NOT_SET:
            // Passes whether this message holds a member, since the other side holds none.
            visitor.visitOneofNotSet(this.infoCase != 0);
            break;
         default:
            break;
         }

         // Only a plain merge takes over the other message's oneof case.
         if(visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            int otherCase = other.infoCase;
            // A merge from a message with case 0 leaves this message's case as it was, so a
            // payload already held here survives.
            if(otherCase != 0) {
               this.infoCase = otherCase;
            }
         }

         return this;
      case MERGE_FROM_STREAM:
         // arg0 is the stream to read and arg1 the extension registry handed to each nested
         // parser.
         CodedInputStream input = (CodedInputStream)arg0;
         ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
         done = false;

         // Reads one tag per pass until readTag returns 0 at the end of input or skipField reports
         // an end-group tag.
         while(!done) {
            try {
               // Each tag packs field number and wire type as number * 8 + type, which is how
               // every case label below is formed.
               int result = input.readTag();
               GeneratedMessageLite.Builder subBuilder;
               switch(result) {
               case 0:
                  done = true;
                  break;
               // Tag 10 is field 1 with wire type 2, the Header.
               case 10:
                  subBuilder = null;
                  // An existing header is kept in a builder so the one just read is merged onto
                  // it; two field 1 entries in one stream therefore combine rather than replace.
                  if(this.header != null) {
                     subBuilder = this.header.toBuilder();
                  }

                  this.header = (Header)input.readMessage(Header.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom(this.header);
                     // buildPartial accepts the merged header without an initialisation check.
                     this.header = (Header)subBuilder.buildPartial();
                  }
                  break;
               // Tag 16 is field 2 with wire type 0 (varint); the raw number is stored even if
               // ActionType has no constant for it.
               case 16:
                  this.type = input.readEnum();
                  break;
               // Tag 882 = 110 * 8 + 2, the BeginInfo member.
               case 882:
                  subBuilder = null;
                  // Merging applies only when the same member is already held; if another member
                  // is held, the new message simply replaces it.
                  if(this.infoCase == 110) {
                     subBuilder = ((BeginInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(BeginInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((BeginInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  // Set after the read so that the case check above still sees the previous
                  // member.
                  this.infoCase = 110;
                  break;
               // Tag 962 = 120 * 8 + 2, the ShowInfo member.
               case 962:
                  subBuilder = null;
                  if(this.infoCase == 120) {
                     subBuilder = ((ShowInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(ShowInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((ShowInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 120;
                  break;
               // Tag 1042 = 130 * 8 + 2, the CompleteInfo member.
               case 1042:
                  subBuilder = null;
                  if(this.infoCase == 130) {
                     subBuilder = ((CompleteInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(CompleteInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((CompleteInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 130;
                  break;
               // Tag 1122 = 140 * 8 + 2, the TopicActionInfo member.
               case 1122:
                  subBuilder = null;
                  if(this.infoCase == 140) {
                     subBuilder = ((TopicActionInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(TopicActionInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((TopicActionInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 140;
                  break;
               // Tag 1442 = 180 * 8 + 2, the RecommendSimilarityShowInfo member.
               case 1442:
                  subBuilder = null;
                  if(this.infoCase == 180) {
                     subBuilder = ((RecommendSimilarityShowInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(RecommendSimilarityShowInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((RecommendSimilarityShowInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 180;
                  break;
               // Tag 1522 = 190 * 8 + 2.
               case 1522:
                  subBuilder = null;
                  if(this.infoCase == 190) {
                     subBuilder = ((RecommendSimilarityBeginInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(RecommendSimilarityBeginInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((RecommendSimilarityBeginInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 190;
                  break;
               // Tag 1602 = 200 * 8 + 2.
               case 1602:
                  subBuilder = null;
                  if(this.infoCase == 200) {
                     subBuilder = ((RecommendSimilarityDislikeInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(RecommendSimilarityDislikeInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((RecommendSimilarityDislikeInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 200;
                  break;
               // Tag 1682 = 210 * 8 + 2.
               case 1682:
                  subBuilder = null;
                  if(this.infoCase == 210) {
                     subBuilder = ((RecommendSimilarityCompleteInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(RecommendSimilarityCompleteInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((RecommendSimilarityCompleteInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 210;
                  break;
               // Tag 1762 = 220 * 8 + 2, the ProgressUploadInfo member.
               case 1762:
                  subBuilder = null;
                  if(this.infoCase == 220) {
                     subBuilder = ((ProgressUploadInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(ProgressUploadInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((ProgressUploadInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 220;
                  break;
               // Tag 1842 = 230 * 8 + 2.
               case 1842:
                  subBuilder = null;
                  if(this.infoCase == 230) {
                     subBuilder = ((ProgressDownloadInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(ProgressDownloadInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((ProgressDownloadInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 230;
                  break;
               // Tag 1922 = 240 * 8 + 2, the ChannelClickInfo member.
               case 1922:
                  subBuilder = null;
                  if(this.infoCase == 240) {
                     subBuilder = ((ChannelClickInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(ChannelClickInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((ChannelClickInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 240;
                  break;
               // Tag 2002 = 250 * 8 + 2; this member is stored as an ItemRecord.
               case 2002:
                  subBuilder = null;
                  if(this.infoCase == 250) {
                     subBuilder = ((ItemRecord)this.info).toBuilder();
                  }

                  this.info = input.readMessage(ItemRecord.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((ItemRecord)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 250;
                  break;
               // Tag 2082 = 260 * 8 + 2, the SaveInfo member.
               case 2082:
                  subBuilder = null;
                  if(this.infoCase == 260) {
                     subBuilder = ((SaveInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(SaveInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((SaveInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 260;
                  break;
               // Tag 2162 = 270 * 8 + 2, the ShareInfo member.
               case 2162:
                  subBuilder = null;
                  if(this.infoCase == 270) {
                     subBuilder = ((ShareInfo)this.info).toBuilder();
                  }

                  this.info = input.readMessage(ShareInfo.parser(), extensionRegistry);
                  if(subBuilder != null) {
                     subBuilder.mergeFrom((ShareInfo)this.info);
                     this.info = subBuilder.buildPartial();
                  }

                  this.infoCase = 270;
                  break;
               // Unrecognised tags are passed to skipField. The loop stops only when it returns
               // false, so an unknown field alone does not end parsing.
               default:
                  // skipField reads past the unknown field's bytes, and nothing from them is kept
                  // on this message.
                  if(!input.skipField(result)) {
                     done = true;
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // A decoding error is rethrown inside a RuntimeException that carries this partly
               // filled message, so fields read before the failure can still be reached.
               throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
               // Other I/O errors are first turned into InvalidProtocolBufferException with the
               // same message, then wrapped the same way.
               throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
            }
         }
         break;
      case GET_DEFAULT_INSTANCE:
         // Breaks out to the final return, which hands back defaultInstance.
         break;
      case GET_PARSER:
         // The outer test avoids taking the lock once the parser exists; the inner test stops two
         // threads that both saw null from each creating one.
         if(parser == null) {
            synchronized(ActionInfo.class) {
               if(parser == null) {
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser(defaultInstance);
               }
            }
         }

         return parser;
      default:
         throw new UnsupportedOperationException();
      }

      // Reached after MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE.
      return defaultInstance;
   }

   static {
      // Runs when the class loads, so defaultInstance exists before newBuilder, parseFrom or the
      // builder constructor reads it.
      defaultInstance = new ActionInfo();
      // Frozen, so builders seeded from it copy it before their first change.
      defaultInstance.makeImmutable();
   }

   /**
    * Names each oneof member by its field number, with ACTIONINFO_NOT_SET standing for 0; these
    * are the values infoCase holds.
    */
   public static enum ActionInfoCase implements com.google.protobuf.Internal.EnumLite {
      BEGIN_INFO(110),
      SHOW_INFO(120),
      COMPLETE_INFO(130),
      TOPIC_ACTION_INFO(140),
      RECOMMEND_SIMILARITY_SHOW_INFO(180),
      RECOMMEND_SIMILARITY_BEGIN_INFO(190),
      RECOMMEND_SIMILARITY_DISLIKE_INFO(200),
      RECOMMEND_SIMILARITY_COMPLETE_INFO(210),
      PROGRESS_UPLOAD_INFO(220),
      PROGRESS_DOWNLOAD_INFO(230),
      CHANNEL_CLICK_INFO(240),
      ASSET_CHANGE_INFO(250),
      SAVE_INFO(260),
      SHARE_INFO(270),
      ACTIONINFO_NOT_SET(0);

      /**
       * The member's field number, equal to the infoCase value that selects it.
       */
      private final int wireNumber;

      private ActionInfoCase(int wireNumber) {
         this.wireNumber = wireNumber;
      }

      public int getNumber() {
         return this.wireNumber;
      }

      /**
       * Reverse lookup used by getActionInfoCase, and through it by the visit switch.
       */
      public static ActionInfo.ActionInfoCase forNumber(int value) {
         switch(value) {
         case 0:
            return ACTIONINFO_NOT_SET;
         case 110:
            return BEGIN_INFO;
         case 120:
            return SHOW_INFO;
         case 130:
            return COMPLETE_INFO;
         case 140:
            return TOPIC_ACTION_INFO;
         case 180:
            return RECOMMEND_SIMILARITY_SHOW_INFO;
         case 190:
            return RECOMMEND_SIMILARITY_BEGIN_INFO;
         case 200:
            return RECOMMEND_SIMILARITY_DISLIKE_INFO;
         case 210:
            return RECOMMEND_SIMILARITY_COMPLETE_INFO;
         case 220:
            return PROGRESS_UPLOAD_INFO;
         case 230:
            return PROGRESS_DOWNLOAD_INFO;
         case 240:
            return CHANNEL_CLICK_INFO;
         case 250:
            return ASSET_CHANGE_INFO;
         case 260:
            return SAVE_INFO;
         case 270:
            return SHARE_INFO;
         // Any other number yields null rather than ACTIONINFO_NOT_SET.
         default:
            return null;
         }
      }
   }

   /**
    * Each public setter forwards to the private setter of the same name on the message held in instance,
    * then returns the builder for chaining.
    */
   public static final class ActionInfoBuilder extends GeneratedMessageLite.Builder<ActionInfo, ActionInfo.ActionInfoBuilder> implements MessageLiteOrBuilder {

      /**
       * Starts from the default instance; the first setter call copies it before changing
       * anything.
       */
      private ActionInfoBuilder() {
         super(ActionInfo.defaultInstance);
      }

      public ActionInfo.ActionInfoBuilder setType(ActionType value) {
         // Gives the builder its own mutable instance before the change, so the shared default
         // instance is never altered.
         this.copyOnWrite();
         ((ActionInfo) this.instance).setType(value);
         return this;
      }

      /**
       * The ASSET_CHANGE_INFO member is set from an ItemRecord builder and stored under case 250.
       */
      public ActionInfo.ActionInfoBuilder setAssetChangeInfo(ItemRecord.ItemRecordBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setAssetChangeInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setBeginInfo(BeginInfo.BeginInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setBeginInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setChannelClickInfo(ChannelClickInfo.ChannelClickInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setChannelClickInfo(value);
         return this;
      }

      /**
       * Only this builder setter touches field 1; the payload setters leave it as it is.
       */
      public ActionInfo.ActionInfoBuilder setHeader(Header.HeaderBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setHeader(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setCompleteInfo(CompleteInfo.CompleteInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setCompleteInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setProgressUploadInfo(ProgressUploadInfo.ProgressUploadInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setProgressUploadInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setRecommendSimilarityShowInfo(RecommendSimilarityShowInfo.RecommendSimilarityShowInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setRecommendSimilarityShowInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setSaveInfo(SaveInfo.SaveInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setSaveInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setShareInfo(ShareInfo.ShareInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setShareInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setShowInfo(ShowInfo.ShowInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setShowInfo(value);
         return this;
      }

      public ActionInfo.ActionInfoBuilder setTopicActionInfo(TopicActionInfo.TopicActionInfoBuilder value) {
         this.copyOnWrite();
         ((ActionInfo) this.instance).setTopicActionInfo(value);
         return this;
      }
   }
}
